package com.example.commoncodelibrary.model

/**
 * The feedback sent to the feedback service, and the body it answers with. Fields the answer leaves
 * out come back as null, so every field is nullable.
 */
data class FeedbackPojo(
    val rating: Float?,
    val feedback: String?,
    val appId: Int?,
    val appVersion: String?,
    val language: String?,
    val subscriptionDetails: String?,
    val osVersion: String?,
    val appBuildNo: Int?,
    val device: String?,
    val email: String?
)
