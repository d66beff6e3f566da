/*
 * Adds an event handler to an element, on browsers with addEventListener or attachEvent.
 */
function __add_event (element, type, handler) {
    if (element.addEventListener) {
        element.addEventListener (type, handler, false);
    } else {
        element.attachEvent ('on' + type, handler);
    }
}
