/*
 * Subclasses supply the listing query, the repository, the entity id, the field checks and the
 * field copy, and this class runs the shared flow around them. find filters the full listing and
 * then pages it in memory. updateAll works in two passes inside one transaction: it loads and
 * checks every DTO, and only afterwards copies and saves. The DTOs come back either way, carrying
 * whatever errors they collected.
 */
package br.com.ralronex.tributos.service.simam.manutencaoarquivo;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.dto.simam.manutencaoarquivo.ArquivoSimAmMaDTO;
import br.com.ralronex.tributos.repository.simam.ManutencaoArquivoSimAmCustomRepository;
import br.com.ralronex.tributos.service.ContextService;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageImpl;
import org.springframework.data.domain.Pageable;
import org.springframework.transaction.annotation.Transactional;

/**
 * File maintenance of one SIM-AM record type over its entity E. The listing holds the records of
 * the principal entidade in the period; search keeps those with a field whose text contains it
 * (case ignored). An update keeps each record's id and its own number and year; the other fields
 * are checked on every record first, and the records are saved only when none has an error.
 */
public abstract class AbstractManutencaoArquivoSimAmService<T extends ArquivoSimAmMaDTO, E> implements ManutencaoArquivoSimAmService<T> {

    /**
     * The concrete DTO class of this service; carregar uses it to reject a record of another
     * subtype.
     */
    private final Class<T> tipoArquivo;

    @Autowired
    private ContextService contextService;

    @Autowired
    private ManutencaoArquivoSimAmCustomRepository manutencaoArquivoSimAmCustomRepository;

    @Autowired
    private ObjectMapper objectMapper;

    protected AbstractManutencaoArquivoSimAmService(Class<T> tipoArquivo) {
        this.tipoArquivo = tipoArquivo;
    }

    /**
     * All of the entidade's records between the two dates; search filtering and paging happen
     * afterwards, in memory.
     */
    protected abstract List<T> findArquivos(Long entidade, LocalDate dataInicial, LocalDate dataFinal);

    protected abstract CrudRepository<E, Long> getRepository();

    /**
     * Id of the entity the DTO edits; carregar looks it up with findOne and never creates a new
     * entity.
     */
    protected abstract Long getId(T arquivo);

    /**
     * Reports problems by adding errors to the DTO; it runs only after the type check passes and
     * the entity is found.
     */
    protected abstract void validar(T arquivo);

    /**
     * Copies the edited fields onto the loaded entity; it runs only when no DTO in the batch has
     * an error.
     */
    protected abstract void aplicar(T arquivo, E registro);

    @Override
    public Page<T> find(String search, LocalDate dataInicial, LocalDate dataFinal, Pageable pageable) {
        // Every record of the period is loaded and filtered before paging, so the total counts
        // only matching records.
        List<T> arquivos = findArquivos(contextService.getEntidadePrincipal(), dataInicial, dataFinal).stream()
                .filter(arquivo -> contem(arquivo, search))
                .collect(Collectors.toList());
        // An unpaged request gets the whole filtered list as a single page.
        if (pageable.isUnpaged()) {
            return new PageImpl<>(arquivos);
        }
        // The offset is clamped so a page past the end yields an empty sublist, not an exception;
        // e.g. 25 records with offset 30 give inicio 25 and fim 25.
        int inicio = (int) Math.min(pageable.getOffset(), arquivos.size());
        // E.g. offset 20, size 10, 25 records: fim = min(30, 25) = 25, a last page of 5.
        int fim = Math.min(inicio + pageable.getPageSize(), arquivos.size());
        return new PageImpl<>(arquivos.subList(inicio, fim), pageable, arquivos.size());
    }

    @Override
    @Transactional
    public List<T> updateAll(List<T> arquivos) {
        Long entidade = contextService.getEntidadePrincipal();
        List<E> registros = new ArrayList<>();
        for (T arquivo : arquivos) {
            // Errors from an earlier attempt are cleared, so only this update's checks count.
            arquivo.setErros(new ArrayList<>());
            // A rejected record adds null, which keeps registros aligned with arquivos by index
            // for the second pass.
            registros.add(carregar(arquivo, entidade));
        }
        // One error in any record cancels the whole batch: nothing is applied and nothing is
        // saved.
        if (arquivos.stream().noneMatch(ArquivoSimAmMaDTO::hasError)) {
            for (int i = 0; i < arquivos.size(); i++) {
                aplicar(arquivos.get(i), registros.get(i));
            }
            getRepository().saveAll(registros);
        }
        return arquivos;
    }

    private E carregar(T arquivo, Long entidade) {
        // A DTO of another subtype stops here, before the repository is touched; the message names
        // both record types.
        if (!tipoArquivo.isInstance(arquivo)) {
            arquivo.addErro(String.format("Registro do tipo %s enviado na manutenção de %s.", arquivo.getTipoRegistroSimAm(), getTipoRegistroSimAm()));
            return null;
        }
        E registro = getRepository().findOne(getId(arquivo));
        // A missing entity ends this record's checks, so neither validar nor the lei/ato check
        // runs for it.
        if (registro == null) {
            arquivo.addErro(String.format("Registro %s não encontrado.", getId(arquivo)));
            return null;
        }
        // Field checks run before the lei/ato check, so one record can collect several errors in a
        // single pass.
        validar(arquivo);
        if (arquivo.getCdControleLeiAto() == null) {
            arquivo.addErro("Lei/Ato não informado (cdControleLeiAto).");
        } else if (!manutencaoArquivoSimAmCustomRepository.existsLeiAto(entidade, arquivo.getCdControleLeiAto())) {
            arquivo.addErro(String.format("Lei/Ato %d não cadastrado na entidade.", arquivo.getCdControleLeiAto()));
        }
        return registro;
    }

    protected void obrigatorio(T arquivo, Object valor, String campo) {
        if (valor == null) {
            arquivo.addErro(String.format("%s não informado.", campo));
        }
    }

    protected void positivo(T arquivo, BigDecimal valor, String campo) {
        // Null, zero and negative values all fail; e.g. 0.00 has signum 0.
        if (valor == null || valor.signum() <= 0) {
            arquivo.addErro(String.format("%s deve ser maior que zero.", campo));
        }
    }

    protected void motivo(T arquivo, String dsMotivo, boolean obrigatorio) {
        // StringUtils.length counts null as 0, so a missing optional reason passes, while 251
        // characters fail.
        if (obrigatorio && StringUtils.isBlank(dsMotivo)) {
            arquivo.addErro("dsMotivo não informado.");
        } else if (StringUtils.length(dsMotivo) > 250) {
            arquivo.addErro("dsMotivo deve ter no máximo 250 caracteres.");
        }
    }

    /**
     * The constant of a coded enum; null when the code is missing or of no constant, which is
     * recorded as an error of the record.
     */
    protected <C> C codigo(T arquivo, Long codigo, Function<Long, C> conversor, String campo) {
        try {
            // A null code skips the converter and falls through to the error.
            C constante = codigo == null ? null : conversor.apply(codigo);
            if (constante != null) {
                return constante;
            }
        } catch (IllegalArgumentException e) {
            // an unknown code is reported below
        }
        arquivo.addErro(String.format("%s inválido: %s.", campo, codigo));
        return null;
    }

    private boolean contem(T arquivo, String search) {
        if (StringUtils.isBlank(search)) {
            return true;
        }
        // Both sides are lower-cased with Locale.ROOT, so matching does not depend on the server's
        // locale; only the term is trimmed.
        String texto = search.trim().toLowerCase(Locale.ROOT);
        // Turns the DTO into a map of its serialized properties, so every field is searchable,
        // numbers and dates by the text of their converted value.
        Map<?, ?> campos = objectMapper.convertValue(arquivo, Map.class);
        // Error messages are removed so a record never matches on its own errors.
        campos.remove("erros");
        return campos.values().stream()
                .filter(Objects::nonNull)
                .anyMatch(valor -> valor.toString().toLowerCase(Locale.ROOT).contains(texto));
    }
}
