// Stand-in for the maker's notification-gateway library (not served by any registry): notification target.
package br.com.ralronex.gateway.dto;

public enum DestinoNotificacao {
    TRIBUTOS
}
