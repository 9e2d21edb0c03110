/*
 * Stores the owner's profile through a new ProfileRepositoryImpl built on every call.
 */
package com.prinevia.toy.aCall.domain.usecase;

import com.prinevia.toy.aCall.domain.entity.ProfileItem;
import com.prinevia.toy.aCall.domain.repository.ProfileRepository;
import com.prinevia.toy.aCall.infra.repository.ProfileRepositoryImpl;

public class SetMyProfileUseCaseImpl implements SetMyProfileUseCase {
    private ProfileRepository profileRepository;

    @Override
    public void setMyProfile(ProfileItem pi) {
        // The field is replaced on each call, so it only holds the repository used by the most
        // recent save.
        profileRepository = new ProfileRepositoryImpl();

        profileRepository.setMyProfile(pi);
    }
}
