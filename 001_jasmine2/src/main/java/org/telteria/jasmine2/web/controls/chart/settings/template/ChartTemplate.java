package org.telteria.jasmine2.web.controls.chart.settings.template;

import org.telteria.jasmine2.template.impl.BaseTemplate;
import org.telteria.jasmine2.web.controls.chart.settings.ChartSetting;
import org.telteria.jasmine2.web.controls.chart.settings.ChartSettingSection;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Template of a chart tag's inline settings: the chart's default setting with the parsed
 * <settings> element applied on top.
 */
public abstract class ChartTemplate extends BaseTemplate {
    protected abstract ChartSetting initChartSetting ();

    /**
     * An element with child elements is merged into the section of the same name, its XML
     * attributes becoming the section's properties; an element with only text sets the attribute
     * of that name.
     */
    public ChartSetting buildChartSetting () {
        ChartSetting setting = initChartSetting ();
        // Without a parsed settings element, the default setting is returned unchanged.
        if (root != null)
            apply (root, setting);
        return setting;
    }

    private void apply (Element element, ChartSettingSection section) {
        NodeList list = element.getChildNodes ();
        for (int i = 0; i < list.getLength (); i ++) {
            // Text, comments and other non-element children are skipped.
            if (list.item (i).getNodeType () != Node.ELEMENT_NODE) continue;
            Element e = (Element) list.item (i);
            // getElementsByTagName counts descendants at any depth, so any nested element makes
            // this a section. An element with only text becomes an attribute with its text
            // trimmed. For example, <title> Sales </title> gives "Sales".
            if (e.getElementsByTagName ("*").getLength () > 0) {
                ChartSettingSection child = section.addSection (e.getNodeName (), true);
                NamedNodeMap attributes = e.getAttributes ();
                for (int j = 0; j < attributes.getLength (); j ++)
                    child.setProperty (attributes.item (j).getNodeName (), attributes.item (j).getNodeValue ());
                // Recurses, so deeper elements fill the child section by the same rules.
                apply (e, child);
            } else
                section.addAttribute (e.getNodeName (), e.getTextContent ().trim (), true);
        }
    }
}
