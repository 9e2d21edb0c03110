package com.prinevia.toy.aCall.domain.usecase;

import com.prinevia.toy.aCall.domain.entity.ProfileItem;

/**
 *
 * Ownprofile Use Case Interface
 *
 */
public interface GetMyProfileUseCase {
    //　自分[オーナー]のプロファイルを取得する
    ProfileItem getMyProfile();
}
