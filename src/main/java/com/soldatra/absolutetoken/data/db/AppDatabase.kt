package com.soldatra.absolutetoken.data.db

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import com.soldatra.absolutetoken.data.db.entity.AppDetails
import com.soldatra.absolutetoken.data.db.entity.UserDetails
import com.soldatra.absolutetoken.data.db.entity.UserWithApp

/**
 * Room builds the schema from these entities at version 1. Changing any of them needs a version
 * bump and a migration, or opening the existing file fails.
 */
@Database(entities = [
AppDetails::class,
UserDetails::class,
UserWithApp::class
],version = 1)
abstract class AppDatabase : RoomDatabase(){

    abstract val userDetailsDeo:UserDetailsDeo

    companion object{
        @Volatile //writes are visible to all threads
        private var instance: AppDatabase?=null
        private val LOCK = Any()//it has nothing its just use for synchronised feature

     /**
      * The first null check skips the lock once the database is built. The second check, inside
      * the lock, stops two threads that both saw null from building two databases.
      */
     operator fun invoke(context: Context) = instance?: //its same as getInstance

         synchronized(LOCK){
             //lock protect from running in multiple threads at a time
            instance ?:  buildDatabase(context).also { instance = it }
         }

        private fun buildDatabase(context: Context)=
            Room.databaseBuilder(
                context.applicationContext,
                AppDatabase::class.java,
                "AbsoluteToken.db"
            ).build()
    }

}
