package quavovik.api.base;

/**
 * 依赖 License 的 SDK 实例：licHandler 为 License 句柄，-1 表示未授权
 */
public abstract class RSInstanceTransaction extends RSInstanceBase {

    protected long licHandler = -1;

    public RSInstanceTransaction() {
        super();
    }
}
