/*
 * Shared helpers of the client scripts: namespaces, date formatting and element positions.
 */
function namespace (name) {
    var parts = name.split ('.'), current = window;
    for (var i = 0; i < parts.length; i ++) {
        current [parts [i]] = current [parts [i]] || {};
        current = current [parts [i]];
    }
    return current;
}

namespace ('org.telteria.js.util');

org.telteria.js.util.pad = function (n) {
    return n < 10 ? '0' + n : '' + n;
};

/* A date as yyyy-MM-dd, or yyyy-MM-dd HH:mm:ss with the time. */
org.telteria.js.util.formatDate = function (date, withTime) {
    var pad = org.telteria.js.util.pad;
    var text = date.getFullYear () + '-' + pad (date.getMonth () + 1) + '-' + pad (date.getDate ());
    if (withTime) {
        text += ' ' + pad (date.getHours ()) + ':' + pad (date.getMinutes ()) + ':' + pad (date.getSeconds ());
    }
    return text;
};

/* The page coordinates of an element's lower left corner. */
org.telteria.js.util.position = function (element) {
    var rect = element.getBoundingClientRect ();
    return {left: rect.left + window.pageXOffset, top: rect.bottom + window.pageYOffset};
};
