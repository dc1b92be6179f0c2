/*
 * Declares an interface in the database package that has no members.
 */
package com.soldatra.absolutetoken.data.db

interface PushDetailsDeo {
}
