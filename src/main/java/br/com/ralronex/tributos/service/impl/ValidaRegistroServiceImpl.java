/*
 * Decides whether a module's registration is valid. The single-record path looks up the stored
 * record by module and name and converts it to a RegistroDTO that carries the principal entidade's
 * description. It then hands that DTO, with the configured licence URL, to the licence client.
 * When no record matches, the result is FALSE and the licence server is never called.
 */
package br.com.ralronex.tributos.service.impl;

import br.com.ralronex.core.common.dto.RegistroDTO;
import br.com.ralronex.core.common.license.rest.LicenseClientRest;
import br.com.ralronex.core.common.service.EntidadeService;
import br.com.ralronex.core.common.service.ValidaRegistroService;
import br.com.ralronex.tributos.dto.converter.RegistroDTOConverter;
import br.com.ralronex.tributos.repository.RegistroDomainRepository;

import lombok.RequiredArgsConstructor;

/**
 * A registration is valid only when it is recorded here and the licence server confirms it.
 */
@RequiredArgsConstructor
public class ValidaRegistroServiceImpl implements ValidaRegistroService {

    private final EntidadeService entidadeService;
    private final RegistroDomainRepository registroRepository;
    private final LicenseClientRest licenseClientRest;
    private final RegistroDTOConverter registroDTOConverter;
    private final String urlLicenca;

    @Override
    public Boolean isValid(String modulo, String nome) {
        // The entidade is read before the lookup, so it is fetched even when no record exists.
        String entidade = entidadeService.findEntidadePrincipal().getDescricao();
        return registroRepository.findByModuloAndNome(modulo, nome)
            .map(registro -> isValid(registroDTOConverter.toDTO(registro, entidade)))
            .orElse(Boolean.FALSE);
    }

    @Override
    public Boolean isValid(RegistroDTO registro) {
        // The licence client's answer is returned as is.
        return licenseClientRest.validar(registro, urlLicenca);
    }
}
