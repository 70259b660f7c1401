// The page's side of WebViewJavascriptBridge: send, callHandler and registerHandler.
;(function() {
    if (window.WebViewJavascriptBridge) {
        return;
    }
    var messageHandlers = {};
    var responseCallbacks = {};
    var uniqueId = 1;

    function doSend(handlerName, data, responseCallback) {
        var callbackId = 'cb_' + (uniqueId++) + '_' + new Date().getTime();
        if (responseCallback) {
            responseCallbacks[callbackId] = responseCallback;
        }
        if (data !== undefined && data !== null && typeof data !== 'string') {
            data = JSON.stringify(data);
        }
        _WebViewJavascriptBridge._handleMessageFromJs(data === undefined ? null : data, callbackId,
            handlerName === undefined ? null : handlerName);
    }

    function handleMessageFromJava(message) {
        if (message.responseId) {
            var callback = responseCallbacks[message.responseId];
            delete responseCallbacks[message.responseId];
            if (callback) {
                callback(message.responseData);
            }
            return;
        }
        var handler = messageHandlers[message.handlerName];
        if (handler) {
            handler(message.data);
        }
    }

    window.WebViewJavascriptBridge = {
        send: function(data, responseCallback) { doSend(null, data, responseCallback); },
        callHandler: doSend,
        registerHandler: function(handlerName, handler) { messageHandlers[handlerName] = handler; },
        _handleMessageFromJava: handleMessageFromJava
    };
    var readyEvent = document.createEvent('Events');
    readyEvent.initEvent('WebViewJavascriptBridgeReady');
    document.dispatchEvent(readyEvent);
})();
