/*
 * Reply to the email check, holding a nullable integer field.
 */
package eu.zenrelia

data class EmailResponse(
    val email: Int?
)
