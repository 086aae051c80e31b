/*
 * Room data access interface for the places table: inserts any number of Place rows and observes
 * every stored row.
 */
package br.com.pelretra.integrador.model.dao

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query

import br.com.pelretra.integrador.model.Place

@Dao
interface PlaceDAO {

    @Insert
    fun insertAll(vararg places: Place)

    @Query("SELECT * FROM places")
    fun fetchPlaces(): LiveData<List<Place>>
}
