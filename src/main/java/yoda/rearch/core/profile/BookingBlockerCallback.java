/*
 * Receives the result of the consent-metadata request and writes it into the repository's
 * consentsMetadata LiveData. A failure becomes Resource.failure carrying the error codes, and a
 * success becomes Resource.success carrying the list. Both use setValue, so LiveData requires
 * these callbacks to run on the main thread.
 */
package yoda.rearch.core.profile;

import com.ixtatix.network.ResponseCallback;
import com.lorvinor.customer.model.HttpsErrorCodes;

import java.util.ArrayList;

import yoda.rearch.core.arch.Resource;
import yoda.rearch.models.BookingBlockerSheetData;

class BookingBlockerCallback implements ResponseCallback<ArrayList<BookingBlockerSheetData>, HttpsErrorCodes> {

    final ProfileRepository profileRepository;

    BookingBlockerCallback(ProfileRepository profileRepository) {
        this.profileRepository = profileRepository;
    }

    @Override
    public void onFailure(Throwable throwable, HttpsErrorCodes errorData) {
        profileRepository.getConsentsMetadata().setValue(Resource.failure(errorData));
    }

    @Override
    public void onSuccess(ArrayList<BookingBlockerSheetData> response) {
        profileRepository.getConsentsMetadata().setValue(Resource.success(response));
    }
}
