/*
 * Bundles an executor and four stores into one holder; the constructor assigns each final field
 * once, and callers read the fields directly because the class adds no behaviour of its own.
 */
package app.host;

import plugin.PluginLogTag;

import resources.ResourceStore;

import files.FileStore;

import documents.DocumentStore;

import pending.PendingStore;

import java.util.concurrent.Executor;
import java.util.logging.Logger;

public final class PluginHost implements ChannelHandler {
    /**
     * Static, so every host logs under the one logger name taken from PluginLogTag.
     */
    public static final Logger log = Logger.getLogger(PluginLogTag.class.getName());

    public final Executor executor;
    public final ResourceStore storage;
    public final FileStore fileStore;
    public final DocumentStore documentStore;
    public final PendingStore pendingStore;

    public PluginHost(
            Executor executor, ResourceStore storage, FileStore fileStore, DocumentStore documentStore,
            PendingStore pendingStore
    ) {
        this.executor = executor;
        this.storage = storage;
        this.fileStore = fileStore;
        this.documentStore = documentStore;
        this.pendingStore = pendingStore;
    }
}
