package com.example.commoncodelibrary.model

/**
 * One house ad for a Windows app; its id selects the link opened on a click.
 */
data class WindowsAds(
    val id: Int,
    val name: String,
    val target: String,
    val bannerImageId: Int
)
