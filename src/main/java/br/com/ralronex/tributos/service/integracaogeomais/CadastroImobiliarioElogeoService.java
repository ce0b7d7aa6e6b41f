/*
 * Converts real-estate registrations to and from the geo-integration DTOs. On reads it builds the
 * DTO from the entity and its terrain bulletins, then fills each segment's and each frontage
 * section's characteristics with separate bulletin lookups. On saves it checks and resolves the
 * registration code, then turns every referenced code into a stored entity: district, sector,
 * block, neighbourhood, optional condominium and subdivision, owners, segments, situation and
 * frontages. Any lookup miss raises EloValidationException before anything is persisted. It then
 * merges into the stored registration when updating, saves, merges the bulletins against the saved
 * ids, and re-reads the saved entity to build the response. General parameters decide whether the
 * situation is read and whether generic or regular frontages are used.
 */
package br.com.ralronex.tributos.service.integracaogeomais;

import static br.com.ralronex.tributos.util.EloRequireNonNull.eloRequireNonNull;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.tributos.domain.Logradouro;
import br.com.ralronex.tributos.domain.LogradouroTestada;
import br.com.ralronex.tributos.domain.ParametroGeralEnum;
import br.com.ralronex.tributos.domain.Pessoa;
import br.com.ralronex.tributos.domain.SituacaoImobiliario;
import br.com.ralronex.tributos.domain.SituacaoSegmentoImob;
import br.com.ralronex.tributos.domain.TipoCadastro;
import br.com.ralronex.tributos.domain.TipoSegmento;
import br.com.ralronex.tributos.domain.Vinculo;
import br.com.ralronex.tributos.domain.imobiliario.BoletimImobiliarioTerreno;
import br.com.ralronex.tributos.domain.imobiliario.CadastroImobiliario;
import br.com.ralronex.tributos.domain.imobiliario.CadastroImobiliarioSegmento;
import br.com.ralronex.tributos.dto.integracaogeomais.BoletimGeomaisDTO;
import br.com.ralronex.tributos.dto.integracaogeomais.CadastroGeralGeomaisDTO;
import br.com.ralronex.tributos.dto.integracaogeomais.CadastroGeralPostGeomaisDTO;
import br.com.ralronex.tributos.service.BairroService;
import br.com.ralronex.tributos.service.BoletimImobiliarioSegmentoService;
import br.com.ralronex.tributos.service.BoletimImobiliarioTerrenoService;
import br.com.ralronex.tributos.service.BoletimLogradouroService;
import br.com.ralronex.tributos.service.CadastroImobiliarioService;
import br.com.ralronex.tributos.service.CondominioService;
import br.com.ralronex.tributos.service.DistritoService;
import br.com.ralronex.tributos.service.LogradouroService;
import br.com.ralronex.tributos.service.LoteamentoService;
import br.com.ralronex.tributos.service.ParametroGeralService;
import br.com.ralronex.tributos.service.SetorQuadraService;
import br.com.ralronex.tributos.service.SetorService;

import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Service;

@Service
public class CadastroImobiliarioElogeoService {

    private static final Logger LOGGER
            = LoggerFactory.getLogger(CadastroImobiliarioElogeoService.class);

    private final ParametroGeralService parametroGeralService;
    private final SetorQuadraService setorQuadraService;
    private final BoletimImobiliarioTerrenoService boletimImobiliarioTerrenoService;
    private final BoletimImobiliarioSegmentoService boletimImobiliarioSegmentoService;
    private final BoletimLogradouroService boletimLogradouroService;
    private final DistritoService distritoService;
    private final SetorService setorService;
    private final BairroService bairroService;
    private final LoteamentoService loteamentoService;
    private final CondominioService condominioService;
    private final CadastroImobiliarioService cadastroImobiliarioService;
    private final LogradouroService logradouroService;

    public CadastroImobiliarioElogeoService(ParametroGeralService parametroGeralService,
            SetorQuadraService setorQuadraService,
            BoletimImobiliarioTerrenoService boletimImobiliarioTerrenoService,
            BoletimImobiliarioSegmentoService boletimImobiliarioSegmentoService,
            BoletimLogradouroService boletimLogradouroService,
            DistritoService distritoService,
            SetorService setorService,
            BairroService bairroService,
            LoteamentoService loteamentoService,
            CondominioService condominioService,
            CadastroImobiliarioService cadastroImobiliarioService,
            LogradouroService logradouroService) {

        this.parametroGeralService = parametroGeralService;
        this.setorQuadraService = setorQuadraService;
        this.boletimImobiliarioTerrenoService = boletimImobiliarioTerrenoService;
        this.boletimImobiliarioSegmentoService = boletimImobiliarioSegmentoService;
        this.boletimLogradouroService = boletimLogradouroService;
        this.distritoService = distritoService;
        this.setorService = setorService;
        this.bairroService = bairroService;
        this.loteamentoService = loteamentoService;
        this.condominioService = condominioService;
        this.cadastroImobiliarioService = cadastroImobiliarioService;
        this.logradouroService = logradouroService;
    }

    /**
     * Each entity on the page triggers further bulletin queries: one for terrain, one per segment
     * and one per frontage. The cost therefore grows with both the page size and the size of each
     * registration.
     */
    public Page<CadastroGeralGeomaisDTO> findAllGeomaisDTO(Pageable page) {
        return cadastroImobiliarioService.findAll(page)
                .map(this::entityToGeomaisDTO);
    }

    /**
     * Only registrations of type IMOBILIARIO are searched. When none matches the given general
     * code, the call fails with a validation message that names that code.
     */
    public CadastroGeralGeomaisDTO findByCadastroGeralGeomaisDTO(Long cadastroGeral) {
        CadastroImobiliario cadastroImobiliario
                = cadastroImobiliarioService.findByTipoCadastroAndCadastroGeral(TipoCadastro.IMOBILIARIO, cadastroGeral);
        if (Objects.isNull(cadastroImobiliario)) {
            throw new EloValidationException(
                    String.format("Não foi possível localizar o Cadastro Imobiliário com o Código '%d'.",
                            cadastroGeral));
        }
        return entityToGeomaisDTO(cadastroImobiliario);
    }

    /**
     * The DTO must be built first, because both loops walk the segment and frontage lists that
     * CadastroGeralGeomaisDTO.from created. Each loop overwrites that list element's
     * characteristics with freshly loaded bulletins.
     */
    private CadastroGeralGeomaisDTO entityToGeomaisDTO(CadastroImobiliario cadastroImobiliario) {
        List<BoletimImobiliarioTerreno> boletimImobiliarioTerrenos
                = boletimImobiliarioTerrenoService.findByIdCadastroImobiliario(cadastroImobiliario.getId());
        CadastroGeralGeomaisDTO cadastroGeralGeomaisDTO
                = CadastroGeralGeomaisDTO.from(cadastroImobiliario, boletimImobiliarioTerrenos);
        cadastroGeralGeomaisDTO.getImobiliario().getSegmentos().forEach(segmentoDTO -> {
            List<BoletimGeomaisDTO> boletimSegmento
                    = boletimImobiliarioSegmentoService.findByIdImobiliarioSegmento(segmentoDTO.getId())
                            .stream()
                            .map(BoletimGeomaisDTO::from)
                            .collect(Collectors.toList());
            segmentoDTO.setCaracteristicas(boletimSegmento);
        });
        // Frontage bulletins are keyed by the frontage's section id, not by an id of the frontage
        // itself.
        cadastroGeralGeomaisDTO.getImobiliario().getTestadas().forEach(logradouroTestadaDTO -> {
            List<BoletimGeomaisDTO> boletimLogradouroTestada
                    = boletimLogradouroService.findByIdLogradouroTestada(logradouroTestadaDTO.getSecao().getId())
                            .stream()
                            .map(BoletimGeomaisDTO::from)
                            .collect(Collectors.toList());
            logradouroTestadaDTO.getSecao().setCaracteristicas(boletimLogradouroTestada);
        });
        return cadastroGeralGeomaisDTO;
    }

    /**
     * novoCadastro selects between creating and updating, and cadastroGeral is the code the caller
     * addressed. On update, the payload code must match that code.
     */
    public CadastroGeralGeomaisDTO saveGeomaisDTO(
            CadastroGeralPostGeomaisDTO cadastroGeralPostGeomaisDTO,
            Boolean novoCadastro,
            Long cadastroGeral) {

        LOGGER.info("Início atualização do Cadastro Geral {}, Tipo Cadastro {}",
                cadastroGeralPostGeomaisDTO.getCodigo(), cadastroGeralPostGeomaisDTO.getTipo());

        // This check applies only to updates; for example, an addressed code of 150 with a payload
        // code of 151 is rejected. New registrations skip it.
        if (!novoCadastro && !cadastroGeralPostGeomaisDTO.getCodigo().equals(cadastroGeral)) {
            throw new EloValidationException(String
                    .format("Código do Cadastro %d diferente do Request %d.",
                            cadastroGeral, cadastroGeralPostGeomaisDTO.getCodigo()));
        }

        // The code is replaced before toEntity and before the segments are built, so the entity,
        // each segment built below and the update lookup in prepareGeomaisToSave all use the value
        // returned by validateAndGetCadastroGeralSequence.
        cadastroGeralPostGeomaisDTO.setCodigo(
                cadastroImobiliarioService.validateAndGetCadastroGeralSequence(cadastroGeralPostGeomaisDTO.getCodigo()));

        // The entity built here still holds only payload data; the steps below attach stored
        // entities for every reference and fail on the first one that cannot be found.
        CadastroImobiliario cadastroImobiliarioToSave = cadastroGeralPostGeomaisDTO.toEntity();

        // pega as informações da localização
        cadastroImobiliarioToSave
                .setDistritoLocalizacao(distritoService.findById(cadastroGeralPostGeomaisDTO.getImobiliario().getDistrito())
                        .orElseThrow(() -> new EloValidationException(String.format("Distrito %s não localizado.",
                        cadastroGeralPostGeomaisDTO.getImobiliario().getDistrito()))));

        // The sector is resolved within the payload's district, and the block within that district
        // and sector, so the same sector or block code under a different district does not match.
        cadastroImobiliarioToSave.setSetorLocalizacao(eloRequireNonNull(
                setorService.findByDistritoDistritoAndSetor(
                        cadastroGeralPostGeomaisDTO.getImobiliario().getDistrito(),
                        cadastroGeralPostGeomaisDTO.getImobiliario().getSetor()),
                String.format("Setor %s não localizado.",
                        cadastroGeralPostGeomaisDTO.getImobiliario().getSetor())));

        cadastroImobiliarioToSave.setQuadraLocalizacao(eloRequireNonNull(
                setorQuadraService.findBySetorDistritoDistritoAndSetorSetorAndQuadra(
                        cadastroGeralPostGeomaisDTO.getImobiliario().getDistrito(),
                        cadastroGeralPostGeomaisDTO.getImobiliario().getSetor(),
                        cadastroGeralPostGeomaisDTO.getImobiliario().getQuadra()),
                String.format("Quadra %s não localizada.",
                        cadastroGeralPostGeomaisDTO.getImobiliario().getQuadra())));

        // The neighbourhood is looked up by its code alone, through the principal entity's city
        // lookup.
        cadastroImobiliarioToSave.setBairro(bairroService
                .findByBairroAndCidadeEntidadePrincipal(cadastroGeralPostGeomaisDTO.getBairro().getCodigo())
                .orElseThrow(() -> new EloValidationException(String.format("Bairro %s não localizado.",
                cadastroGeralPostGeomaisDTO.getBairro().getCodigo()))));

        // The condominium and subdivision are resolved only when the payload names them. Both are
        // searched within the payload's district and sector, and a miss reports all three codes.
        if (Objects.nonNull(cadastroGeralPostGeomaisDTO.getImobiliario().getCondominio())) {
            cadastroImobiliarioToSave.setCondominio(
                    Optional.ofNullable(condominioService.findBySetorDistritoDistritoAndSetorSetorAndCondominio(
                            cadastroGeralPostGeomaisDTO.getImobiliario().getDistrito(),
                            cadastroGeralPostGeomaisDTO.getImobiliario().getSetor(),
                            cadastroGeralPostGeomaisDTO.getImobiliario().getCondominio().getCodigo()))
                            .orElseThrow(() -> new EloValidationException(String
                            .format("Condomínio %s do Distrito %s e Setor %s não localizado.",
                                    cadastroGeralPostGeomaisDTO.getImobiliario().getCondominio().getCodigo(),
                                    cadastroGeralPostGeomaisDTO.getImobiliario().getDistrito(),
                                    cadastroGeralPostGeomaisDTO.getImobiliario().getSetor()))));
        }

        if (Objects.nonNull(cadastroGeralPostGeomaisDTO.getImobiliario().getLoteamento())) {
            cadastroImobiliarioToSave.setLoteamento(Optional
                    .ofNullable(loteamentoService.findBySetorDistritoDistritoAndSetorSetorAndLoteamento(
                            cadastroGeralPostGeomaisDTO.getImobiliario().getDistrito(),
                            cadastroGeralPostGeomaisDTO.getImobiliario().getSetor(),
                            cadastroGeralPostGeomaisDTO.getImobiliario().getLoteamento().getCodigo()))
                    .orElseThrow(() -> new EloValidationException(
                    String.format("Loteamento %s do Distrito %s e Setor %s não localizado.",
                            cadastroGeralPostGeomaisDTO.getImobiliario().getLoteamento().getCodigo(),
                            cadastroGeralPostGeomaisDTO.getImobiliario().getDistrito(),
                            cadastroGeralPostGeomaisDTO.getImobiliario().getSetor()))));
        }

        // pega as informações dos proprietários
        cadastroGeralPostGeomaisDTO
                .getProprietarios()
                .stream()
                .map(proprietario -> {

                    // For each owner, both the person and the link type must be found by id
                    // through the entity manager. The first one missing aborts the whole save
                    // before anything is written. Owners are appended to the entity's list in
                    // payload order.
                    Pessoa pessoa = eloRequireNonNull(
                            cadastroImobiliarioService.getEm().find(Pessoa.class,
                                    proprietario.getPessoa().getId()),
                            String.format("Pessoa %s não localizada.",
                                    proprietario.getPessoa().getId()));

                    Vinculo vinculo = eloRequireNonNull(
                            cadastroImobiliarioService.getEm().find(Vinculo.class,
                                    proprietario.getVinculo().getId()),
                            String.format("Vínculo %s não localizado.",
                                    proprietario.getVinculo().getId()));

                    return proprietario.toEntity(pessoa, vinculo);
                })
                .forEach(cadastroImobiliarioToSave.getProprietarios()::add);

        // pega as informações dos segmentos
        if (Objects.nonNull(cadastroGeralPostGeomaisDTO.getImobiliario().getSegmentos())) {
            // The segment list is optional: when it is null no segments are added here, and
            // prepareGeomaisToSave treats every stored segment as removed.
            cadastroGeralPostGeomaisDTO
                    .getImobiliario().getSegmentos()
                    .stream()
                    .map(segmento -> {

                        TipoSegmento tipoSegmento = eloRequireNonNull(
                                cadastroImobiliarioService.getEm().find(TipoSegmento.class,
                                        segmento.getTipo().getId()),
                                String.format("Tipo de Segmento %s não localizado.",
                                        segmento.getTipo().getId()));

                        // Boolean.TRUE.equals treats a null answer the same as false. In that case
                        // the segment is built without a situation and its situation id is never
                        // read.
                        if (Boolean.TRUE.equals(cadastroImobiliarioService.utilizaSituacaoSegmento())) {

                            SituacaoSegmentoImob situacaoSegmentoImob = eloRequireNonNull(
                                    cadastroImobiliarioService.getEm().find(SituacaoSegmentoImob.class,
                                            segmento.getSituacao().getId()),
                                    String.format("Situação de Segmento %s não localizada.",
                                            segmento.getSituacao().getId()));

                            // Both branches pass the code already resolved above, so every segment
                            // carries the registration's final code.
                            return segmento.toEntity(cadastroGeralPostGeomaisDTO.getCodigo(),
                                    tipoSegmento, situacaoSegmentoImob);
                        }

                        return segmento.toEntity(cadastroGeralPostGeomaisDTO.getCodigo(), tipoSegmento);
                    })
                    .forEach(cadastroImobiliarioToSave.getSegmentos()::add);
        }

        // The situation is attached only when the parameter is on and the payload carries one.
        // Otherwise the entity keeps whatever toEntity produced.
        if (parametroGeralService.getParamValueAsBoolean(ParametroGeralEnum.UTILIZA_SITUACAO_IMOBILIARIO)
                && Objects.nonNull(cadastroGeralPostGeomaisDTO.getImobiliario().getSituacao())) {
            cadastroImobiliarioToSave.setSituacaoImobiliario(eloRequireNonNull(
                    cadastroImobiliarioService.getEm().find(SituacaoImobiliario.class,
                            cadastroGeralPostGeomaisDTO.getImobiliario().getSituacao().getId()),
                    String.format("Situação do Imobiliário %s não encontrada.",
                            cadastroGeralPostGeomaisDTO.getImobiliario().getSituacao().getId())));
        }

        // Only one frontage list from the payload is read. Generic frontages, resolved by street
        // code, replace regular ones when this parameter is on. Regular frontages are resolved by
        // section id.
        if (parametroGeralService.getParamValueAsBoolean(ParametroGeralEnum.UTILIZA_TESTADA_GENERICA)) {
            cadastroGeralPostGeomaisDTO
                    .getImobiliario().getTestadasGenericas()
                    .stream()
                    .map(testadaGenerica -> {

                        Logradouro logradouro = logradouroService
                                .findByLogradouroAndCidadeEntidadePrincipal(testadaGenerica.getLogradouro().getCodigo())
                                .orElseThrow(() -> new EloValidationException(
                                String.format("Logradouro %s da Testada Genérica não encontrado.",
                                        testadaGenerica.getLogradouro().getCodigo())));

                        return testadaGenerica.toEntity(logradouro);
                    })
                    .forEach(cadastroImobiliarioToSave.getTestadasGenericas()::add);
        } else {
            cadastroGeralPostGeomaisDTO
                    .getImobiliario().getTestadas()
                    .stream()
                    .map(testada -> {

                        LogradouroTestada logradouroTestada = eloRequireNonNull(
                                cadastroImobiliarioService.getEm().find(LogradouroTestada.class,
                                        testada.getSecao().getId()),
                                String.format("Seção %s da Testada não localizada.",
                                        testada.getSecao().getId()));
                        return testada.toEntity(logradouroTestada);
                    })
                    .forEach(cadastroImobiliarioToSave.getTestadas()::add);
        }

        // Validation runs after every reference is attached and before the merge with the stored
        // registration, so it checks the data as sent.
        cadastroImobiliarioToSave.validaCamposFiscalizacao();

        // When updating, the prepared entity is the stored registration with the payload merged
        // in, not the instance built above.
        final CadastroImobiliario prepared
                = prepareGeomaisToSave(cadastroImobiliarioToSave, novoCadastro, cadastroGeralPostGeomaisDTO);

        // The bulletin merges below need ids that exist only after this save. The terrain
        // bulletins take the saved registration's id.
        final CadastroImobiliario saved
                = cadastroImobiliarioService.save(prepared, null);

        // fazendo o merge dos boletins
        boletimImobiliarioTerrenoService.merge(
                cadastroGeralPostGeomaisDTO.getImobiliario().getBoletim(),
                saved.getId());

        // Each payload segment is matched to a saved segment by sequence number to get its
        // generated id. A payload segment with no saved counterpart makes get() throw
        // NoSuchElementException. A null segment list skips this step.
        Optional.ofNullable(cadastroGeralPostGeomaisDTO
                .getImobiliario().getSegmentos())
                .orElse(Collections.emptyList())
                .forEach(segmentoDTO -> {
                    final Long idSegmento
                            = saved.getSegmentos()
                                    .stream()
                                    .filter(segmento -> segmento.getSequencia().equals(segmentoDTO.getSequencia()))
                                    .findFirst()
                                    .map(CadastroImobiliarioSegmento::getId)
                                    .get();
                    boletimImobiliarioSegmentoService.merge(segmentoDTO.getCaracteristicas(), idSegmento);
                });

        // The response is rebuilt from the saved entity with fresh bulletin lookups, so it shows
        // stored state rather than echoing the payload.
        CadastroGeralGeomaisDTO cadastroGeralGeomaisDTO = entityToGeomaisDTO(saved);

        LOGGER.info("Fim atualização do Cadastro Geral {}, Tipo Cadastro {}",
                cadastroGeralGeomaisDTO.getCodigo(), cadastroGeralGeomaisDTO.getTipo());

        return cadastroGeralGeomaisDTO;
    }

    /**
     * New registrations, and entities without a general code, are returned unchanged. Otherwise
     * the stored registration is loaded, which fails if it is missing. Bulletins are deleted for
     * stored segments whose sequence is absent from the payload, and the result of mergeGeomais is
     * returned. For example, with stored sequences 1, 2 and 3 and payload sequences 1 and 3, only
     * segment 2's bulletins are deleted.
     */
    private CadastroImobiliario prepareGeomaisToSave(
            CadastroImobiliario cadastroImobiliarioToSave,
            Boolean novoCadastro,
            CadastroGeralPostGeomaisDTO cadastroGeralPostGeomaisDTO) {

        // getCadastroGeral here holds the code set before toEntity, so it is the resolved sequence
        // value, not necessarily the raw payload code.
        if (!novoCadastro && cadastroImobiliarioToSave.getCadastroGeral() != null) {

            CadastroImobiliario cadastroImobiliarioFound
                    = Optional.ofNullable(cadastroImobiliarioService.findByTipoCadastroAndCadastroGeral(
                            TipoCadastro.IMOBILIARIO, cadastroImobiliarioToSave.getCadastroGeral()))
                            .orElseThrow(() -> new EloValidationException(String.format("Cadastro Imobiliário %s não encontrado",
                            cadastroImobiliarioToSave.getCadastroGeral())));

            cadastroImobiliarioFound.getSegmentos()
                    .forEach(segmento -> {
                        // A null payload segment list counts as removing every stored segment, so
                        // the bulletins of all of them are deleted.
                        if (Objects.isNull(cadastroGeralPostGeomaisDTO.getImobiliario().getSegmentos())
                                || cadastroGeralPostGeomaisDTO
                                .getImobiliario().getSegmentos()
                                .stream()
                                .noneMatch(v -> segmento.getSequencia().equals(v.getSequencia()))) {
                            boletimImobiliarioSegmentoService.deleteByIdImobiliarioSegmento(segmento.getId());
                        }
                    });

            return cadastroImobiliarioFound.mergeGeomais(cadastroImobiliarioToSave);
        }

        return cadastroImobiliarioToSave;
    }
}
