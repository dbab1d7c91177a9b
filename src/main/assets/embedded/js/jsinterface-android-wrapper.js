/*
 * Injected by JsInterfaceUtils into the web pages it sets up, beside the "JSInterface" Java
 * bridge (JsInterfaceUtils.JavaScriptInterfaceImpl). The bridge answers at once with a string,
 * often JSON; the calls that take a trailing callback name on other platforms ignore it here.
 * window.JSInterfaceWrapper exposes the same calls: each returns the answer (JSON parsed when it
 * is JSON) and, when the last argument is a function or the name of a global function, also
 * passes the answer to it once the call is done.
 */
(function (w) {
    if (w.JSInterfaceWrapper) {
        return;
    }

    function parse(answer) {
        if (typeof answer !== 'string') {
            return answer;
        }
        try {
            return JSON.parse(answer);
        } catch (e) {
            return answer;
        }
    }

    function callbackOf(args, count) {
        if (args.length <= count) {
            return null;
        }
        var last = args[args.length - 1];
        if (typeof last === 'function') {
            return last;
        }
        if (typeof last === 'string' && typeof w[last] === 'function') {
            return w[last];
        }
        return null;
    }

    // name: bridge method; count: arguments the bridge method takes without a callback;
    // withName: the bridge method always takes the callback name as one more argument
    function call(name, count, withName) {
        return function () {
            var args = Array.prototype.slice.call(arguments, 0, count);
            var callback = callbackOf(arguments, count);
            if (withName) {
                var last = arguments.length > count ? arguments[arguments.length - 1] : null;
                args.push(typeof last === 'string' ? last : null);
            }
            var bridge = w.JSInterface;
            var answer = null;
            if (bridge && typeof bridge[name] === 'function') {
                answer = parse(bridge[name].apply(bridge, args));
            }
            if (callback) {
                setTimeout(function () {
                    callback(answer);
                }, 0);
            }
            return answer;
        };
    }

    w.JSInterfaceWrapper = {
        notifyEvent: function (eventKey, params) {
            var bridge = w.JSInterface;
            if (!bridge) {
                return false;
            }
            if (params === undefined) {
                return bridge.notifyEvent(eventKey);
            }
            return bridge.notifyEvent(eventKey, typeof params === 'string' ? params : JSON.stringify(params));
        },
        close: function () {
            return w.JSInterfaceWrapper.notifyEvent('close');
        },
        html: call('html', 1),
        download: call('download', 1),
        loadContext: call('loadContext', 2),
        saveContext: call('saveContext', 3),
        getBookmarks: call('getBookmarks', 1),
        saveScore: call('saveScore', 6),
        loadScore: call('loadScore', 3),
        getUserProfile: call('getUserProfile', 1),
        getEpubs: call('getEpubs', 1),
        getClasses: call('getClasses', 1),
        version: call('version', 0),
        saveFile: call('saveFile', 3),
        readFile: call('readFile', 2),
        removeFile: call('removeFile', 2),
        listFile: call('listFile', 2),
        getContents: call('getContents', 2),
        removeContent: call('removeContent', 2),
        setContent: call('setContent', 2, true),
        dataUpdate: call('dataUpdate', 3)
    };
})(window);
