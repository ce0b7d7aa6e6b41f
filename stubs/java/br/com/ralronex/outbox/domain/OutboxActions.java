// Stand-in for the maker's outbox library (not served by any registry): the action an outbox message reports.
package br.com.ralronex.outbox.domain;

public enum OutboxActions {
    CREATED
}
