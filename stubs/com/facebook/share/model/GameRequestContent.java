package com.facebook.share.model;

import java.util.List;

/** Stand-in for a Facebook game request: title, message, data, recipients and a recipients filter. */
public final class GameRequestContent {

    public enum Filters {
        APP_USERS, APP_NON_USERS
    }

    /**
     * The Facebook SDK exposes these values through getters such as getTitle; this stub makes them
     * public fields.
     */
    public final String title;
    public final String message;
    public final String data;
    public final List<String> recipients;
    public final Filters filters;

    private GameRequestContent(Builder builder) {
        title = builder.title;
        message = builder.message;
        data = builder.data;
        recipients = builder.recipients;
        filters = builder.filters;
    }

    /**
     * Unlike the SDK's builder, this one has no setters for an action type or object id.
     */
    public static final class Builder {
        private String title;
        private String message;
        private String data;
        private List<String> recipients;
        private Filters filters;

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setData(String data) {
            this.data = data;
            return this;
        }

        public Builder setRecipients(List<String> recipients) {
            this.recipients = recipients;
            return this;
        }

        public Builder setFilters(Filters filters) {
            this.filters = filters;
            return this;
        }

        public GameRequestContent build() {
            return new GameRequestContent(this);
        }
    }
}
