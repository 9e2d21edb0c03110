/*
 * Returns the owner's profile by building a fresh ProfileRepositoryImpl on each call and handing
 * back its result.
 */
package com.prinevia.toy.aCall.domain.usecase;

import com.prinevia.toy.aCall.domain.entity.ProfileItem;
import com.prinevia.toy.aCall.infra.repository.ProfileRepositoryImpl;

public class GetMyProfileUseCaseImpl implements GetMyProfileUseCase{
    @Override
    public ProfileItem getMyProfile() {
        return new ProfileRepositoryImpl().getMyProfile();
    }
}
