@file:JvmName("FunctionsKt")

package eu.zenrelia

/**
 * Plain-call forms of extensions in ExtensionsKt. Their JVM signatures equal those of the
 * extensions, so they live in this facade.
 */
fun string(resId: Int): String = resId.string()

fun isNetworkUnavailable(error: Throwable): Boolean = error.isNetworkUnavailable()
