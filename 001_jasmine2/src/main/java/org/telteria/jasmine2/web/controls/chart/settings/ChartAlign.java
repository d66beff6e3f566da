/*
 * Lists the three horizontal alignments a chart title can take, each printing as the lowercase
 * word written into the settings XML.
 */
package org.telteria.jasmine2.web.controls.chart.settings;

public enum ChartAlign {
    Left {
        @Override
        public String toString () {
            return "left";
        }
    },
    Center {
        @Override
        public String toString () {
            return "center";
        }
    },
    Right {
        @Override
        public String toString () {
            return "right";
        }
    }
}
