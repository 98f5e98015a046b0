package com.lorvinor.olamoneyrest.models.responses

/**
 * A generic class that holds a value with its loading status.
 */
sealed class NetworkStatus<out T>(open val which:Int,open val body:T?,open val error:ErrorResponse?){
    data class Success<T>(override val which: Int, override val body: T) : NetworkStatus<T>(which,body,null)
    data class Loading<T>(override val which: Int) : NetworkStatus<T>(which,null,null)
    /**
     * Only Error has a mutable error, and it may be null; Loading carries neither body nor error.
     */
    data class Error<T>(override val which: Int,override  var error:ErrorResponse?
                  ) : NetworkStatus<T>(which,null, error)
}
