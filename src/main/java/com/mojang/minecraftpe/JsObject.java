package com.mojang.minecraftpe;

/**
 * Registered on the web view as "$CallbackInterface". Pages reach the game through the
 * JS scheme (setJavascriptInterfaceScheme), so it exposes no method.
 */
class JsObject {
}
