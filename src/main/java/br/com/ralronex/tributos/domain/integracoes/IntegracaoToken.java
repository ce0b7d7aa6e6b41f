/*
 * Persists a token value for a bank and an operation, together with its expiration. isValid
 * compares that expiration with the current local time. Expiration can be set directly as a
 * LocalDateTime or parsed from a string of epoch seconds.
 */
package br.com.ralronex.tributos.domain.integracoes;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.tributos.enums.IntegracaoTokenOperation;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Entity
@Table(name = "tribintegracaotoken")
@Data
@AllArgsConstructor
@NoArgsConstructor
public class IntegracaoToken implements EloEntity<Long> {

    @Id
    @EloSequence
    @Column(name = "id")
    private Long id;

    @Column(name = "banco")
    private Long banco;

    @Column(name = "operation")
    @Enumerated(value = EnumType.STRING)
    private IntegracaoTokenOperation operation;

    @Column(name = "valor")
    private String valor;

    @Column(name = "expiracao")
    private LocalDateTime expiracao;

    /**
     * Returns true only while now is strictly before expiracao, so the exact expiry moment already
     * counts as invalid. A null expiracao makes isBefore throw.
     */
    public boolean isValid() {
        LocalDateTime now = LocalDateTime.now();
        return now.isBefore(expiracao);
    }

    // The value is read as epoch seconds and converted to the system time zone
    public void setExpiracao(String expiracao) {
        // For example, "3600" becomes 1970-01-01T01:00Z, then the local time in the system zone
        // (01:00 on a UTC host). Non-numeric text throws NumberFormatException.
        this.expiracao = Instant.ofEpochSecond(Long.parseLong(expiracao))
                .atZone(ZoneId.systemDefault())
                .toLocalDateTime();
    }

    public void setExpiracao(LocalDateTime expiracao) {
        this.expiracao = expiracao;
    }
}
