/* Run by WebInterfaceActivity on each page of a recorder's web interface, once the page has loaded (its lines
   are joined without line breaks: no line comments). On the login page it signs in once with the device's user
   and password that the app gives; on a login that failed, or on the device's own page, it tells the app that
   the page is ready; a page that needs a browser plugin says so; a page that shows nothing in 20 s times out. */
(function () {
  var tries = 0;
  function look() {
    var user = document.getElementById('username');
    var password = document.getElementById('password');
    if (document.querySelector('object, embed')) {
      JSInterface.onPluginRequired();
    } else if (user && password && JSInterface.getShouldTryLogin() && !document.getElementById('error')) {
      user.value = JSInterface.getUserName();
      password.value = JSInterface.getPassword();
      (user.form || document.forms[0]).submit();
    } else if (user || document.body.textContent.trim()) {
      JSInterface.onPageFinished();
    } else if (++tries < 40) {
      setTimeout(look, 500);
    } else {
      JSInterface.onTimeout();
    }
  }
  look();
})();
