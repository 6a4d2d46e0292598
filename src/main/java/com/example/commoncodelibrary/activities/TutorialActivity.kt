/*
 * A full-screen player for a tutorial video whose address arrives in the intent. It builds its
 * views in code, a centred VideoView with media controls, and finishes when playback ends or
 * fails.
 */
package com.example.commoncodelibrary.activities

import android.net.Uri
import android.os.Bundle
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.MediaController
import android.widget.VideoView
import androidx.appcompat.app.AppCompatActivity

/**
 * Plays a tutorial video full screen. The video's address comes in the extra "VIDEO_ID"; the
 * screen closes when the video ends or cannot be played.
 */
class TutorialActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val videoUrl = intent.getStringExtra("VIDEO_ID")
        // Without an address there is nothing to play, so the screen closes at once, and return
        // skips the view setup below.
        if (videoUrl.isNullOrEmpty()) {
            finish()
            return
        }

        val container = FrameLayout(this)
        val videoView = VideoView(this)
        container.addView(
            videoView,
            FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.CENTER
            )
        )
        setContentView(container)

        val controller = MediaController(this)
        controller.setAnchorView(videoView)
        videoView.setMediaController(controller)
        videoView.setOnCompletionListener { finish() }
        // Returning true marks the error as handled, which keeps VideoView from showing its own
        // error dialog before the screen closes.
        videoView.setOnErrorListener { _, _, _ ->
            finish()
            true
        }
        videoView.setVideoURI(Uri.parse(videoUrl))
        videoView.start()
    }
}
