/*
 * Tracks whether the machine has a usable network link by scanning local network interfaces, first
 * when the object is built and then every five seconds on an IO coroutine while monitoring runs.
 * Callers observe the result through isConnected, and stopMonitoring cancels the polling loop.
 */
package com.belnenia.braroria.utils

import java.net.NetworkInterface
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

class ConnectivityMonitor {
    /**
     * Seeded at construction, so isConnected already holds a real value before startMonitoring
     * runs.
     */
    private val _isConnected = MutableStateFlow(checkConnectivity())
    val isConnected: StateFlow<Boolean> = _isConnected.asStateFlow()

    private val scope = CoroutineScope(Dispatchers.IO)
    private var monitoringJob: Job? = null

    private fun checkConnectivity(): Boolean {
        return try {
            val interfaces = NetworkInterface.getNetworkInterfaces() ?: return false
            // Only an up, non-loopback interface with a non-loopback address counts; a machine
            // with just the loopback interface reports false.
            interfaces.asSequence().any { nif ->
                nif.isUp && !nif.isLoopback &&
                    nif.inetAddresses.asSequence().any { addr -> !addr.isLoopbackAddress }
            }
        } catch (e: Exception) {
            true // assume connected on error
        }
    }

    fun startMonitoring() {
        monitoringJob = scope.launch {
            while (isActive) {
                // StateFlow skips equal values, so collectors are notified only when the state
                // flips.
                _isConnected.value = checkConnectivity()
                delay(5_000L)
            }
        }
    }

    fun stopMonitoring() {
        // The scope itself stays alive, so calling startMonitoring again restarts polling.
        monitoringJob?.cancel()
        monitoringJob = null
    }
}
