/*
 * Holds an incoming GIS register and builds the bare CadastroImobiliario from it. @Valid carries
 * validation into the nested references, the owners and the imobiliário part. toEntity copies only
 * the direct fields, plus the inscrição, fiscal and inspection date taken from the imobiliário
 * part. It therefore throws on a null imobiliario, which @NotNull rejects when validation has run
 * first.
 */
package br.com.ralronex.tributos.dto.integracaogeomais;

import br.com.ralronex.tributos.domain.Logradouro;
import br.com.ralronex.tributos.domain.TipoCadastro;
import br.com.ralronex.tributos.domain.imobiliario.CadastroImobiliario;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.validation.Valid;
import javax.validation.constraints.NotNull;

import lombok.Getter;
import lombok.Setter;

/**
 * An imobiliário register as the Geomais GIS sends it. Without a codigo a new register takes the
 * next number.
 */
@Getter
@Setter
public class CadastroGeralPostGeomaisDTO {

    /**
     * Copied unchanged into cadastroGeral; a null stays null in the entity.
     */
    private Long codigo;

    /**
     * Defaults to IMOBILIARIO, but toEntity ignores this field and always sets IMOBILIARIO on the
     * entity.
     */
    private TipoCadastro tipo = TipoCadastro.IMOBILIARIO;

    @Valid
    private CodigoGeomaisDTO logradouro;

    private Long numero;

    private String complemento;

    @NotNull
    @Valid
    private CodigoGeomaisDTO bairro;

    private Long cep;

    /**
     * Starts empty, so a payload that omits the list reads as no owners; an explicit JSON null
     * still replaces the default.
     */
    @NotNull
    @Valid
    private List<ProprietarioGeomaisDTO> proprietarios = new ArrayList<>();

    @NotNull
    @Valid
    private ImobiliarioGeomaisDTO imobiliario;

    /**
     * The register's own fields; the references the services look up (location, bairro, owners,
     * segments, fronts, situação) are set by the caller. The logradouro goes by code only.
     */
    public CadastroImobiliario toEntity() {
        CadastroImobiliario cadastroImobiliario = new CadastroImobiliario();
        cadastroImobiliario.setTipoCadastro(TipoCadastro.IMOBILIARIO);
        cadastroImobiliario.setCadastroGeral(codigo);
        // Only the id is set on a fresh Logradouro, so the entity points at the code without
        // loading its description; a null logradouro leaves the entity's logradouro unset.
        if (Objects.nonNull(logradouro)) {
            Logradouro referencia = new Logradouro();
            referencia.setId(logradouro.getCodigo());
            cadastroImobiliario.setLogradouro(referencia);
        }
        cadastroImobiliario.setNumero(numero);
        cadastroImobiliario.setComplemento(complemento);
        cadastroImobiliario.setCep(cep);
        cadastroImobiliario.setInscricaoCadastral(imobiliario.getInscricaoCadastral());
        cadastroImobiliario.setFiscal(imobiliario.getFiscal());
        cadastroImobiliario.setDataFiscalizacao(imobiliario.getDataFiscalizacao());
        return cadastroImobiliario;
    }
}
