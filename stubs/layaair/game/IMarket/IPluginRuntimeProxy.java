// Stand-in for the LayaAir engine's runtime proxy interface (layaair.game.IMarket.IPluginRuntimeProxy).
package layaair.game.IMarket;

/**
 * What the engine asks its host app for.
 */
public interface IPluginRuntimeProxy {
    /**
     * A value named by key, e.g. "CacheDir"; null when the app does not know it.
     */
    Object laya_get_value(String key);
}
