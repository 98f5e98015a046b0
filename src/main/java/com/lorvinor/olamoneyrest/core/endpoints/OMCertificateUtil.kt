/*
 * Builds an OkHttp CertificatePinner that binds each listed host pattern to one SHA-256 public-key
 * pin. A TLS connection to a matching host then fails unless its certificate chain contains a
 * pinned key.
 */
package com.lorvinor.olamoneyrest.core.endpoints

import okhttp3.CertificatePinner

class OMCertificateUtil {

    companion object {

        @JvmStatic
        fun getCertificatePinner(): CertificatePinner {
            val hostname2 = "ofs.rides.example"
            val pin2 = "sha256/r/mIkG3eEpVdm+u/ko/cwxzOMo1bk4TyHIlByibiA5E="
            // The wildcard matches exactly one subdomain label, so the two named rides hosts match
            // this pattern as well, and a key from any matching pattern is accepted.
            val hostname3 = "*.rides.example"
            val pin3 = "sha256/i7WTqTvh0OioIruIfFR4kMPnBqrS2rdiVPl/s2uC/CY="
            val hostname4 = "api-repose-akamai.rides.example"
            val pin4 = "sha256/RQeZkB42znUfsDIIFWIRiYEcKl7nHwNFwWCrnMMJbVc="
            val hostname5 = "*.wallet.example"
            val pin5 = "sha256/Ko8tivDrEjiY90yGasP6ZpBU4jwXvHqVvQI0GS3GNdA="

            return CertificatePinner.Builder()
                    .add(hostname2, pin2)
                    .add(hostname3, pin3)
                    .add(hostname4, pin4)
                    .add(hostname5, pin5)
                    .build()
        }
    }
}
