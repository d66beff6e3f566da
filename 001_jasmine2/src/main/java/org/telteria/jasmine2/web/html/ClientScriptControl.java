package org.telteria.jasmine2.web.html;

import org.telteria.jasmine2.engine.HttpContext;
import org.telteria.jasmine2.events.EventException;
import org.telteria.jasmine2.i18n.I18nUtil;
import org.telteria.jasmine2.web.IWebControl;
import org.telteria.util.StringUtil;

/**
 * <p>{@link ClientScriptControl} 表示客户端脚本标签。</p>
 *
 * <p>{@link #i18n} - 用于表示是否启用js脚本，由于字符集问题导致的
 * 国际化无法被服务器端标签解析替换问题，而将js脚本中所有的
 * <code>${}</code> 标签解析后，替换为html实体编码的点位符，如：
 * <pre><code>${my.message.default}</code></pre>
 * 会被替换为:
 * <pre><code style="background-color:#f00;color:#ff0;display:inline-block;">{?my.message.default;}</code></pre>
 * 在客户端，需要由js脚本将点位符替换为指定语言的字符串。
 * </p>
 */
public class ClientScriptControl extends GenericHtmlControl {

    /**
     * <p>是否启用国际化，由于js脚本中无法解析服务器端包含的
     * <code>${}</code> 标签，这导致js文件中的字符串无法根据客户端的本地
     * 语言进行唯一替换。因此，我们对其进行实体化编辑。</p>
     *
     * <p>开启后，{@link ClientScriptControl} 将js脚本中的
     * <code>${}</code>标签解析为实体对象。例如：
     * <pre><code>alert (${jasmine.message.warning});</code></pre>
     * 将被解析为：
     * <pre><code style="background:0xf00;">alert({?jasmine.message.warning;});</code></pre>
     * </p>
     */
    private boolean i18n;

    public ClientScriptControl () {
        super ("script");
    }

    @Override
    public boolean isI18n () {
        return i18n;
    }

    @Override
    public void setI18n (boolean i18n) {
        this.i18n = i18n;
    }

    /**
     * @inheritDoc
     */
    @Override
    public void onPrerender (IWebControl sender, HttpContext context) throws EventException {
        super.onPrerender (sender, context);
        // 将 src 属性中的 ${} 标签解析为 {?…;} 的实体
        String src = getAttribute ("src");
        // The src attribute is rewritten only when i18n is on and src is non-empty; a script
        // without src skips straight to the body text.
        if (i18n && !StringUtil.isEmpty (src)) {
            I18nUtil.replaceAttribute ("src", this);
        }

        // A script with no inline body has nothing more to process.
        if (text == null) return;

        // 解析 js 语句中的 ${} 标签。
        String content = text.toString ();
        if (!StringUtil.isEmpty (content)) {
            if (i18n && content.contains ("${")) {
                // 如果启用国际化，则将 ${} 标签解析为 {?…;} 的实体。
                content = I18nUtil.eval (content, this);
            }

            // Escaping runs whenever the body is non-empty, even with i18n off, so every inline
            // script body passes through I18nUtil.escapeI18n before output.
            text = I18nUtil.escapeI18n (content);
        }
    }
}
