window.idle_android_version = "1.2.5";
