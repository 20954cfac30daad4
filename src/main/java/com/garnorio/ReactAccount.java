/*
 * Converts SDK account and profile models into React Native WritableMaps, with exportAccount
 * nesting exportProfile's result under profile when a profile exists. String fields are copied as
 * returned, while the optional numeric fields are added only when present.
 */
package com.garnorio;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.gigya.android.sdk.account.models.GigyaAccount;
import com.gigya.android.sdk.account.models.Profile;

class ReactAccount {
    static WritableMap exportProfile(Profile data) {
        WritableMap profile = Arguments.createMap();

        profile.putString("firstName", data.getFirstName());
        profile.putString("lastName", data.getLastName());
        profile.putString("email", data.getEmail());

        // instanceof Number is false for null, so missing age and birth fields are left out
        // instead of failing when the value is unboxed for putInt.
        if(data.getAge() instanceof Number) {
            profile.putInt("age", data.getAge());
        }
        if(data.getBirthDay() instanceof Number) {
            profile.putInt("birthDay", data.getBirthDay());
        }
        if(data.getBirthMonth() instanceof Number) {
            profile.putInt("birthMonth", data.getBirthMonth());
        }
        if(data.getBirthYear() instanceof Number) {
            profile.putInt("birthYear", data.getBirthYear());
        }
        try {
            // The count goes through longValue into a double, and a null count throws here, so the
            // key is simply left out.
            profile.putDouble("followingCount", data.getFollowingCount().longValue());
        } catch (Exception ignored) {
        }

        profile.putString("gender", data.getGender());
        profile.putString("city", data.getCity());
        profile.putString("state", data.getState());
        profile.putString("country", data.getCountry());
        profile.putString("zip", data.getZip());
        profile.putString("photoURL", data.getPhotoURL());
        profile.putString("thumbnailURL", data.getThumbnailURL());
        profile.putString("interests", data.getInterests());
        profile.putString("languages", data.getLanguages());
        profile.putString("address", data.getAddress());
        profile.putString("honors", data.getHonors());
        profile.putString("bio", data.getBio());
        profile.putString("industry", data.getIndustry());
        profile.putString("religion", data.getReligion());
        profile.putString("interestedIn", data.getInterestedIn());
        profile.putString("relationshipStatus", data.getRelationshipStatus());
        profile.putString("hometown", data.getHometown());
        profile.putString("locale", data.getLocale());
        profile.putString("verified", data.getVerified());
        profile.putString("timezone", data.getTimezone());

        return profile;
    }

    /**
     * The profile is nested only when non-null, so JavaScript consumers must allow it to be
     * absent.
     */
    static WritableMap exportAccount(GigyaAccount data) {
        WritableMap account = Arguments.createMap();

        account.putString("socialProviders", data.getSocialProviders());
        account.putString("UID", data.getUID());
        account.putBoolean("isActive", data.isActive());
        account.putBoolean("isVerified", data.isVerified());
        account.putString("loginProvider", data.getLoginProvider());
        account.putString("verified", data.getVerified());
        account.putString("lastLogin", data.getLastLogin());
        // Both timestamps must be non-null, or longValue throws and the whole export fails.
        account.putDouble("createdTimestamp", data.getCreatedTimestamp().longValue());
        account.putDouble("lastLoginTimestamp", data.getLastLoginTimestamp().longValue());

        if(data.getProfile() != null) account.putMap("profile", exportProfile(data.getProfile()));

        return account;
    }
}
