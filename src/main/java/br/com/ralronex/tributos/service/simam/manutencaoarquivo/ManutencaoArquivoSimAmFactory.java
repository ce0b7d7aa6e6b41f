/*
 * Routes a SIM-AM record type to the maintenance service that handles it. Spring injects every
 * ManutencaoArquivoSimAmService bean into the constructor, and each is stored in an EnumMap under
 * the type it reports. getService then looks the type up and casts the result to the DTO type the
 * caller asks for.
 */
package br.com.ralronex.tributos.service.simam.manutencaoarquivo;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.tributos.dto.simam.manutencaoarquivo.BaseArquivoSimAmDTO;
import br.com.ralronex.tributos.enums.TipoRegistroSimAm;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Component;

@Component
public class ManutencaoArquivoSimAmFactory {

    /**
     * EnumMap keeps one entry per type, so two services reporting the same type leave only the one
     * put last, and a service reporting null makes put throw NullPointerException.
     */
    private final Map<TipoRegistroSimAm, ManutencaoArquivoSimAmService<?>> services = new EnumMap<>(TipoRegistroSimAm.class);

    public ManutencaoArquivoSimAmFactory(List<ManutencaoArquivoSimAmService<?>> services) {
        services.forEach(service -> this.services.put(service.getTipoRegistroSimAm(), service));
    }

    @SuppressWarnings("unchecked")
    public <T extends BaseArquivoSimAmDTO> ManutencaoArquivoSimAmService<T> getService(TipoRegistroSimAm tipoRegistroSimAm) {
        ManutencaoArquivoSimAmService<?> service = services.get(tipoRegistroSimAm);
        // A null type also lands here, because EnumMap.get(null) returns null instead of throwing.
        if (service == null) {
            throw new EloValidationException(String.format("Tipo de registro SIM-AM não informado ou sem manutenção: %s", tipoRegistroSimAm));
        }
        return (ManutencaoArquivoSimAmService<T>) service;
    }
}
