/*
 * A function object that builds a new FavouriteRepository on every call instead of reusing one.
 */
package yoda.rearch.bikePackage

import yoda.rearch.core.rideservice.favourite.FavouriteRepository

object FavouriteRepositoryProvider : () -> FavouriteRepository {

    override fun invoke(): FavouriteRepository {
        return FavouriteRepository()
    }
}
