/*
 * Builds the shared RegistroDTO from a tributos RegistroDomain as a Spring bean, taking módulo,
 * nome and chave from the domain and the entidade from the caller.
 */
package br.com.ralronex.tributos.dto.converter;

import br.com.ralronex.core.common.dto.RegistroDTO;
import br.com.ralronex.tributos.domain.RegistroDomain;

import org.springframework.stereotype.Component;

@Component
public class RegistroDTOConverter {

    public RegistroDTO toDTO(RegistroDomain registro, String entidade) {
        return new RegistroDTO(registro.getModulo(), registro.getNome(), entidade, registro.getChave());
    }
}
