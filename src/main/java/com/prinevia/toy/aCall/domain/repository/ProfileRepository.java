/*
 * Reads and stores the user's own profile as one ProfileItem.
 */
package com.prinevia.toy.aCall.domain.repository;

import com.prinevia.toy.aCall.domain.entity.ProfileItem;

public interface ProfileRepository {

    ProfileItem getMyProfile();

    void setMyProfile(ProfileItem item);

}
