/*
 * Calls an ajax service over XMLHttpRequest: url is "<service>/<method>.ajax", param the encoded
 * parameters. callback gets the response text, onError the HTTP status of a failed call, and
 * onCleanUp is called at the end either way.
 */
function JasmineAjax () {
}

JasmineAjax.prototype.send = function (url, method, param, callback, onError, onCleanUp) {
    var xhr = new XMLHttpRequest ();
    var get = String (method).toUpperCase () == 'GET';
    xhr.open (method, get && param ? url + '?' + param : url, true);
    if (!get) {
        xhr.setRequestHeader ('Content-Type', 'application/x-www-form-urlencoded; charset=UTF-8');
    }
    xhr.onreadystatechange = function () {
        if (xhr.readyState != 4) return;
        try {
            if (xhr.status == 200) {
                if (callback) callback (xhr.responseText);
            } else if (onError) {
                onError (xhr.status);
            }
        } finally {
            if (onCleanUp) onCleanUp ();
        }
    };
    xhr.send (get ? null : param);
};
