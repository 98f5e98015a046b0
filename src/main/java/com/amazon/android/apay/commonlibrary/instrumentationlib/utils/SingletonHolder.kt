/*
 * Lazily creates one instance per holder with double-checked locking; later arguments are ignored
 * until clear() lets the next call create a new one.
 */
package com.amazon.android.apay.commonlibrary.instrumentationlib.utils

open class SingletonHolder<T, in A>(
    private val creator: (A) -> T
)  {
    @Volatile private var instance : T? = null

    fun clear(){
        instance = null
    }

    fun getInstance(arg: A) : T {
        return instance ?: synchronized(this){
            instance ?: creator(arg).also { instance = it }
        }
    }
}
