package sam.receiver

import storage.StorageManager

/**
 * Keeps the SAM-with-receiver resolvers together with a value created by the storage manager.
 *
 * @param storageManager creates the lazily computed value
 * @param samWithReceiverResolvers are the resolvers to keep
 */
class SamResolverHolder(storageManager: StorageManager, samWithReceiverResolvers: Iterable<SamWithReceiverResolver>) : SamWithReceiverResolver {
    /**
     * The iterable is stored as passed rather than copied, so later changes to its source show
     * through here.
     */
    private val resolvers = samWithReceiverResolvers
    private val lazyResolvers = storageManager.createLazyValue()
}
