/*
 * Reflect.toJson (value): the JSON text of a value, for ajax parameters sent serialized.
 */
Reflect.toJson = function (value) {
    return JSON.stringify (value);
};
