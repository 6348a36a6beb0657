package com.ixdaria.alpharupee.application

/** File name and contents of a downloaded report. */
data class DownloadedReport(val fileName: String, val bytes: ByteArray)
