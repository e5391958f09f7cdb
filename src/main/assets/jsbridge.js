// Page side of the native bridge: a call goes to the app through prompt() as
// "newsfeedsjsbridge://dispatch/" + base64(JSON-RPC); the app answers with window.jsonRPC.onMessage(...).
(function () {
    var nextId = 1;
    var callbacks = {};

    window.jsonRPC = {
        call: function (method, params, callback) {
            var id = nextId++;
            if (callback) {
                callbacks[id] = callback;
            }
            var request = {jsonrpc: "2.0", id: id, method: method, params: params || {}};
            var json = unescape(encodeURIComponent(JSON.stringify(request)));
            prompt("newsfeedsjsbridge://dispatch/" + btoa(json));
            return id;
        },
        onMessage: function (message) {
            var callback = callbacks[message.id];
            if (callback) {
                delete callbacks[message.id];
                callback(message.result);
            }
        }
    };
})();
