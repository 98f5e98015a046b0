/*
 * Receives the wallet-balance response for a PaymentsRepository and publishes it into that
 * repository's balance LiveData, either as a failure carrying the error code or as a success
 * carrying the response.
 */
package yoda.rearch.payment;

import com.ixtatix.network.ResponseCallback;
import com.lorvinor.customer.model.HttpsErrorCodes;
import com.lorvinor.customer.model.payment.WalletBalanceResponse;

import yoda.rearch.core.BookingRepository;
import yoda.rearch.core.arch.Resource;

class BalanceCallback implements ResponseCallback<WalletBalanceResponse, HttpsErrorCodes> {
    final PaymentsRepository repository;

    BalanceCallback(PaymentsRepository _repo) {
        repository = _repo;
    }

    @Override
    public void onFailure(Throwable throwable, HttpsErrorCodes _x) {
        PaymentsRepository.balanceLiveDataOf(repository).setValue(Resource.failure(_x));
    }

    @Override
    public void onSuccess(WalletBalanceResponse walletBalanceResponse) {
        PaymentsRepository.balanceLiveDataOf(repository).setValue(Resource.success(walletBalanceResponse));
        // This runs only on success, after the LiveData update, and hands the response to the
        // BookingRepository singleton; a failure leaves that stored result untouched.
        BookingRepository.getInstance().setResult(walletBalanceResponse);
    }
}
