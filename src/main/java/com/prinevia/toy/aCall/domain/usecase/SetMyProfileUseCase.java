package com.prinevia.toy.aCall.domain.usecase;

import com.prinevia.toy.aCall.domain.entity.ProfileItem;

/**
 *
 * Ownprofile Use Case Interface
 *
 */
public interface SetMyProfileUseCase {
    //　自分[オーナー]のプロファイルを保存する
    void setMyProfile(ProfileItem pi);
}
