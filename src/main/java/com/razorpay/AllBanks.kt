package com.razorpay

import com.razorpay.upi.Bank

/** The banks offered when linking: the popular ones first, when known, and all banks. */
class AllBanks(var popularBanks: List<Bank>?, val banks: List<Bank>)
