(function () {
  var params = %@;
  var state = 'loading', env = {}, listeners = {}, size = {};
  var pending = [], busy = false;

  function send(command, query) {
    pending.push('mraid://' + command + (query ? '?' + query : ''));
    if (!busy) next();
  }
  function next() {
    if (pending.length === 0) { busy = false; return; }
    busy = true;
    window.location.href = pending.shift();
  }
  function fire(event, args) {
    (listeners[event] || []).forEach(function (l) { l.apply(null, args); });
  }

  window.mraidbridge = {
    params: params,
    setCurrentPosition: function (x, y, w, h) { size.current = [x, y, w, h]; },
    setDefaultPosition: function (x, y, w, h) { size.default = [x, y, w, h]; },
    setMaxSize: function (w, h) { size.max = [w, h]; },
    setScreenSize: function (w, h) { size.screen = [w, h]; },
    setEnv: function (version, sdk, sdkVersion, mraidEnabled, viewabilityEnabled) {
      env = {version: version, sdk: sdk, sdkVersion: sdkVersion, mraid: mraidEnabled, viewability: viewabilityEnabled};
    },
    setState: function (s) { state = s; fire('stateChange', [s]); },
    setIsViewable: function (v) { fire('viewableChange', [v]); },
    setExposure: function (p) { fire('exposureChange', [p]); },
    notifyReadyEvent: function () { fire('ready', []); },
    nativeCallComplete: function (command) { next(); }
  };

  window.mraid = {
    getVersion: function () { return '3.0'; },
    getState: function () { return state; },
    getEnv: function () { return env; },
    open: function (url) { send('open', 'url=' + encodeURIComponent(url)); },
    playVideo: function (url) { send('playVideo', 'url=' + encodeURIComponent(url)); },
    addEventListener: function (event, listener) {
      (listeners[event] = listeners[event] || []).push(listener);
      send('addEventListener', 'event=' + encodeURIComponent(event));
    },
    removeEventListener: function (event, listener) {
      listeners[event] = (listeners[event] || []).filter(function (l) { return l !== listener; });
    }
  };
})();
