/*
 * Reads general parameters by name and module through ParametroGeralRepository and converts the
 * stored text. findByParametroAndModulo fails with a not-found RestException, while the value
 * readers turn a missing row into null, and the Boolean and Long readers both build on the String
 * reader.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.core.enumerable.common.ModuloEnum;
import br.com.ralronex.core.exception.RestException;
import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.domain.ParametroGeral;
import br.com.ralronex.tributos.domain.ParametroGeralEnum;
import br.com.ralronex.tributos.repository.ParametroGeralRepository;

import java.util.Optional;

import lombok.RequiredArgsConstructor;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;

/**
 * General parameters, one value per parameter and module. A parameter with no row reads as null
 * (false for the Boolean reading).
 */
@Service
@RequiredArgsConstructor
public class ParametroGeralService extends CrudService<ParametroGeral, Long> {

    private final ParametroGeralRepository parametroGeralRepository;

    public ParametroGeral findByParametroAndModulo(String parametro, String modulo) {
        return parametroGeralRepository.findByParametroAndModulo(parametro, modulo)
            .orElseThrow(() -> RestException.notFound(String.format("Parâmetro %s do módulo %s não encontrado.", parametro, modulo)));
    }

    public String getParamValueAsString(ParametroGeralEnum parametro, String modulo) {
        return parametroGeralRepository.findByParametroAndModulo(parametro.getValue(), modulo)
            .map(ParametroGeral::getValor)
            .orElse(null);
    }

    public Boolean getParamValueAsBoolean(ParametroGeralEnum parametro) {
        return getParamValueAsBoolean(parametro, ModuloEnum.MODULO_TRIBUTARIO.getValue());
    }

    public Boolean getParamValueAsBoolean(ParametroGeralEnum parametro, String modulo) {
        String valor = StringUtils.trimToEmpty(getParamValueAsString(parametro, modulo));
        // After trimming, S or s and true in any case give true, while null, blank, N or any other
        // text give false; for example, " s " gives true.
        return "S".equalsIgnoreCase(valor) || Boolean.parseBoolean(valor);
    }

    public Long getParamValueAsLong(ParametroGeralEnum parametro, String modulo) {
        // A blank or missing value gives null, and " 42 " gives 42, but text that is not a number
        // makes Long.valueOf throw NumberFormatException.
        return Optional.ofNullable(StringUtils.trimToNull(getParamValueAsString(parametro, modulo)))
            .map(Long::valueOf)
            .orElse(null);
    }
}
