// Stand-in for anko-commons' org.jetbrains.anko.doAsync (no registry serves anko): runs the task on a
// background thread of a shared pool.
package org.jetbrains.anko

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.Future

private val backgroundExecutor: ExecutorService = Executors.newCachedThreadPool()

fun <T> T.doAsync(task: T.() -> Unit): Future<Unit> = backgroundExecutor.submit<Unit> { task() }
