package quavovik.api.base;

/**
 * 所有 SDK 实例的基类：handle 为原生句柄，-1 表示未初始化或初始化失败
 */
public abstract class RSInstanceBase {

    public long handle = -1;

    public RSInstanceBase() {
    }

    public abstract void init();

    public abstract void unInit();
}
