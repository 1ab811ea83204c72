/*
 * Exception that carries an error message plus a numeric code, which defaults to zero.
 */
package best.vanish.music.data.repository

class ApiException(message: String, val code: Int = 0) : Exception(message)
