package com.example.commoncodelibrary.model

/**
 * One house ad for an Android app: the store links and the banner drawable shown for it.
 */
data class AndroidAds(
    val id: Int,
    val name: String,
    val marketUri: String,
    val playStoreUri: String,
    val bannerImageId: Int
)
