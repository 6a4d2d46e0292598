package com.example.commoncodelibrary.model

/**
 * One row of the more-apps list.
 *
 * @param header section header shown above the row, or the text "null" for no header
 * @param packageName for an app (type 1) its package id; for a tutorial or utility row (type 3)
 * the text or link that row carries
 * @param videoUrl tutorial video, empty when there is none
 */
data class MoreAppsModel(
    val header: String,
    val title: String,
    val icon: Int,
    val description: String,
    val packageName: String,
    val type: Int,
    val videoUrl: String
)
