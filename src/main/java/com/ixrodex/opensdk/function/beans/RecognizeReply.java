package com.ixrodex.opensdk.function.beans;

/**
 * A speech recognition pushed by the main service (cmd 1000) as JSON: {"textCmd":{"text":"..."}}.
 */
public class RecognizeReply {
    private TextCmd textCmd;

    public TextCmd getTextCmd() {
        return textCmd;
    }

    public static class TextCmd {
        private String text;

        public String getText() {
            return text;
        }
    }
}
