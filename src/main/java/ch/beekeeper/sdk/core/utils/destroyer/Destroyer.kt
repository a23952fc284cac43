package ch.beekeeper.sdk.core.utils.destroyer

import ch.beekeeper.sdk.core.utils.promises.CancellablePromise

/**
 * Able to claim ownership for [Destroyable] objects, and gives a handy interface to destroy them.
 *
 * Example:
 * ```
 * class YourClass {
 *   private val destroyer = Destroyer()
 *
 *   fun doSomething() {
 *     val promise = destroyer.own(repository.actionPromise())
 *     ...
 *     val disposable = repository.observable().subscribe {  }.ownedBy(destroyer)
 *   }
 *
 *   fun destroy() {
 *     destroyer.destroy() // destroys everything that was created in doSomething()
 *   }
 * }
 * ```
 */
class Destroyer {

    /**
     * A set, so owning the same instance twice keeps one entry and destroys it once. The function
     * and promise overloads add a new wrapper each time, so owning one twice runs it twice.
     */
    private val items = mutableSetOf<Destroyable>()

    /**
     * Claims ownership for the provided [Destroyable] item.
     */
    infix fun <T : Destroyable> own(destroyable: T): T {
        items.add(destroyable)
        return destroyable
    }

    /**
     * Claims ownership for the provided destroyer function.
     */
    fun own(destroyable: () -> Unit): () -> Unit {
        // A fresh wrapper per call cannot be passed to destroy(d), so only destroy() runs it.
        items.add(object : Destroyable {
            override fun destroy() {
                destroyable()
            }
        })
        return destroyable
    }

    /**
     * Claims ownership for the provided [CancellablePromise].
     */
    fun <T, K, D> own(promise: CancellablePromise<T, K, D>): CancellablePromise<T, K, D> {
        items.add(object : Destroyable {
            override fun destroy() {
                promise.cancel()
            }
        })
        return promise
    }

    /**
     * Destroys an owned item, calling its destroy method, and removing it from the ownership.
     */
    fun destroy(d: Destroyable) {
        // Removing an item that was never owned is a no-op, and destroy still runs.
        items.remove(d)
        d.destroy()
    }

    /**
     * Destroys every owned item, by calling their `destroy` methods,
     * and then releases ownership of all of them.
     */
    fun destroy() {
        items.forEach { it.destroy() }
        // If any destroy throws, the loop stops and nothing is cleared.
        items.clear()
    }

}
