// Stand-in for the host platform's text-input dialog callback: receives the text the user entered
// (null = cancelled).
package com.fenrarex.transfer.platform;

public interface InputCallback {
    void onInput(String text);
}
