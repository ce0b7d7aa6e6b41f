/*
 * Carries the location, classification and child collections of an imobiliário register in both
 * directions. from reads a stored CadastroImobiliario and reduces distrito, setor and quadra to
 * plain strings. It turns condomínio, loteamento and situação into code or id references. It then
 * converts segments, testadas and generic testadas one by one and maps the supplied land boletim.
 * The segments' and sections' own caracteristicas stay empty on output.
 */
package br.com.ralronex.tributos.dto.integracaogeomais;

import br.com.ralronex.tributos.domain.imobiliario.BoletimImobiliarioTerreno;
import br.com.ralronex.tributos.domain.imobiliario.CadastroImobiliario;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.validation.Valid;
import javax.validation.constraints.NotNull;

import lombok.Data;

/**
 * The imobiliário part of the register: location codes, segments, fronts and the land boletim.
 * A null boletim leaves the stored one as it is.
 */
@Data
public class ImobiliarioGeomaisDTO {

    /**
     * Copied into the entity by CadastroGeralPostGeomaisDTO.toEntity.
     */
    private String inscricaoCadastral;

    @NotNull
    private String distrito;

    @NotNull
    private String setor;

    @NotNull
    private String quadra;

    @Valid
    private CodigoGeomaisDTO condominio;

    @Valid
    private CodigoGeomaisDTO loteamento;

    @Valid
    private IdGeomaisDTO situacao;

    /**
     * fiscal and dataFiscalizacao are both copied into the entity by
     * CadastroGeralPostGeomaisDTO.toEntity.
     */
    private String fiscal;

    private LocalDate dataFiscalizacao;

    @NotNull
    @Valid
    private List<SegmentoGeomaisDTO> segmentos = new ArrayList<>();

    @NotNull
    @Valid
    private List<TestadaGeomaisDTO> testadas = new ArrayList<>();

    @NotNull
    @Valid
    private List<TestadaGenericaGeomaisDTO> testadasGenericas = new ArrayList<>();

    /**
     * Has no empty default, unlike the lists above, so an omitted field stays null and can be told
     * apart from an empty list.
     */
    @Valid
    private List<BoletimGeomaisDTO> boletim;

    /**
     * Throws if boletim or any of the register's segment, testada or generic testada collections
     * is null; an empty input collection gives an empty output list.
     */
    static ImobiliarioGeomaisDTO from(CadastroImobiliario cadastroImobiliario, List<BoletimImobiliarioTerreno> boletim) {
        ImobiliarioGeomaisDTO dto = new ImobiliarioGeomaisDTO();
        dto.setInscricaoCadastral(cadastroImobiliario.getInscricaoCadastral());
        // The distrito's id becomes the string, while setor and quadra use their own setor and
        // quadra values, not ids.
        dto.setDistrito(Optional.ofNullable(cadastroImobiliario.getDistritoLocalizacao()).map(distrito -> distrito.getId()).orElse(null));
        dto.setSetor(Optional.ofNullable(cadastroImobiliario.getSetorLocalizacao()).map(setor -> setor.getSetor()).orElse(null));
        dto.setQuadra(Optional.ofNullable(cadastroImobiliario.getQuadraLocalizacao()).map(quadra -> quadra.getQuadra()).orElse(null));
        // Condomínio and loteamento are sent by their own codes with no description.
        dto.setCondominio(Optional.ofNullable(cadastroImobiliario.getCondominio())
                .map(condominio -> CodigoGeomaisDTO.of(condominio.getCondominio(), null)).orElse(null));
        dto.setLoteamento(Optional.ofNullable(cadastroImobiliario.getLoteamento())
                .map(loteamento -> CodigoGeomaisDTO.of(loteamento.getLoteamento(), null)).orElse(null));
        dto.setSituacao(Optional.ofNullable(cadastroImobiliario.getSituacaoImobiliario())
                .map(situacao -> IdGeomaisDTO.of(situacao.getId(), situacao.getDescricao())).orElse(null));
        dto.setFiscal(cadastroImobiliario.getFiscal());
        dto.setDataFiscalizacao(cadastroImobiliario.getDataFiscalizacao());
        dto.setSegmentos(cadastroImobiliario.getSegmentos().stream().map(SegmentoGeomaisDTO::from).collect(Collectors.toList()));
        dto.setTestadas(cadastroImobiliario.getTestadas().stream().map(TestadaGeomaisDTO::from).collect(Collectors.toList()));
        dto.setTestadasGenericas(cadastroImobiliario.getTestadasGenericas().stream()
                .map(TestadaGenericaGeomaisDTO::from).collect(Collectors.toList()));
        dto.setBoletim(boletim.stream().map(BoletimGeomaisDTO::from).collect(Collectors.toList()));
        return dto;
    }
}
